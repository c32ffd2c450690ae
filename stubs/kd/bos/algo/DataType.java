/* Stand-in for the host platform (kd.bos), not the platform itself: only the members this module calls. */
package kd.bos.algo;

import java.sql.Types;

/** A column type of a data set, with the SQL type the filter's database gives it. */
public enum DataType {
    IntegerType("INTEGER"), LongType("BIGINT"), BigDecimalType("DECIMAL(38,10)"), StringType("VARCHAR");

    private final String sqlName;

    DataType(String sqlName) {
        this.sqlName = sqlName;
    }

    public String getSqlName() {
        return sqlName;
    }

    public static DataType fromSqlType(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER:
                return IntegerType;
            case Types.BIGINT:
                return LongType;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return BigDecimalType;
            default:
                return StringType;
        }
    }
}
