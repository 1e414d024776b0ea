/*
 * Gives display colors for offer status. A fixed map from offer status to a foreground color
 * drives the per-row cell styles of the status column in a list. A separate rule colors the header
 * status label by induction status. All state is static: the static block fills the map once, and
 * the methods only read it afterwards.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.report.CellStyle;
import kd.bos.list.IListView;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * Offer状态的显示
 */
public final class OfferStatusHelper {

    /** 列表中Offer状态列的标识 */
    public static final String STATUS_COLUMN = "status.name";

    /**
     * Statuses with no entry get no cell style, so their cells keep the list's default color.
     */
    private static final Map<OfferStatus, String> STATUS_COLORS = new EnumMap<>(OfferStatus.class);

    static {
        STATUS_COLORS.put(OfferStatus.PRE_APPLY, "#276FF5");
        STATUS_COLORS.put(OfferStatus.APPLYING, "#FF991C");
        STATUS_COLORS.put(OfferStatus.APPLY_PASS, "#1BA854");
        STATUS_COLORS.put(OfferStatus.ALR_DISCARD, "#999999");
        STATUS_COLORS.put(OfferStatus.APPLY_TERM, "#FB2323");
    }

    private OfferStatusHelper() {
    }

    /**
     * 列表当前页各行Offer状态单元格的颜色
     *
     * @param view 列表
     * @param offers 当前页的Offer，未取到时为null
     */
    public static List<CellStyle> getCellStyleListOfStatus(IListView view, DynamicObject[] offers) {
        List<CellStyle> cellStyles = new ArrayList<>();
        // A null page of offers gives an empty list rather than an exception.
        if (offers == null) {
            return cellStyles;
        }
        ListSelectedRowCollection rows = view.getCurrentListAllRowCollection();
        // Row indexes come from the current page's row collection, so each style lands on the row
        // whose primary key matches. An offer that is not on the page gives no style.
        for (int row = 0; row < rows.size(); row++) {
            Object pk = rows.get(row).getPrimaryKeyValue();
            for (DynamicObject offer : offers) {
                String color = STATUS_COLORS.get(OfferStatusUtil.getOfferStatus(offer));
                // An offer whose status has no mapped color is skipped even when its key matches.
                // An offer present twice in offers adds one style per copy.
                if (offer.getPkValue().equals(pk) && color != null) {
                    CellStyle cellStyle = new CellStyle();
                    cellStyle.setRow(row);
                    cellStyle.setFieldKey(STATUS_COLUMN);
                    cellStyle.setForeColor(color);
                    cellStyles.add(cellStyle);
                }
            }
        }
        return cellStyles;
    }

    /**
     * 单据头状态标签的元数据：按入职状态着色，待入职蓝、已入职绿、已终止入职灰
     */
    public static Map<String, Object> getStatusMetaDataMap(InductionStatus inductionStatus) {
        // Any value other than the two named statuses, null included, takes the third color.
        String color = inductionStatus == InductionStatus.WAIT_INDUCTION ? "#276FF5"
            : inductionStatus == InductionStatus.INDUCTED ? "#1BA854" : "#999999";
        // The returned map is immutable and has the single key foreColor.
        return Collections.singletonMap("foreColor", color);
    }
}
