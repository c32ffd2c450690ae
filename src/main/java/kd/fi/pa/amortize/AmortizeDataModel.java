/*
 * Derives the organisation and period id pairs that an amortization bill covers, read from the
 * bill it wraps. The ratio method crosses two entries, while the custom method reads pairs row by
 * row.
 */
package kd.fi.pa.amortize;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * 跨期摊销单的摊销组织和期间
 */
public class AmortizeDataModel {
    /**
     * The wrapped bill. Both methods read its entries afresh on each call, so later edits to the
     * bill show up.
     */
    private final DynamicObject amortizeBill;

    public AmortizeDataModel(DynamicObject amortizeBill) {
        this.amortizeBill = amortizeBill;
    }

    /**
     * 按比例摊销：每个摊销组织与比例分录的每个期间，(组织id, 期间id)
     */
    public List<Tuple<Long, Long>> getOrgPeriodByRatio() {
        // The result is the cross product in organisation-major order: organisations A, B and
        // ratio periods P1, P2 give (A,P1), (A,P2), (B,P1), (B,P2). If either entry is empty, the
        // list is empty.
        List<Tuple<Long, Long>> orgPeriods = new ArrayList<>(8);
        for (DynamicObject org : amortizeBill.getDynamicObjectCollection("amortizeorg")) {
            for (DynamicObject ratio : amortizeBill.getDynamicObjectCollection("ratioentry")) {
                orgPeriods.add(new Tuple<>(org.getLong("fbasedataid_id"), ratio.getLong("period_id")));
            }
        }
        return orgPeriods;
    }

    /**
     * 自定义摊销：每行的(组织id, 期间id)
     */
    public List<Tuple<Long, Long>> getOrgPeriodByCustom() {
        List<Tuple<Long, Long>> orgPeriods = new ArrayList<>(8);
        // One pair per custom row, in row order, with duplicates kept.
        for (DynamicObject row : amortizeBill.getDynamicObjectCollection("customentry")) {
            orgPeriods.add(new Tuple<>(row.getLong("org_id"), row.getLong("period_id")));
        }
        return orgPeriods;
    }
}
