package ad.bidding.report;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;

/**
 * 错误上报过滤器
 * <p>
 * 根据动态配置的错误码白名单/错误信息黑名单，决定某个广告调用错误是否需要上报
 * </p>
 */
public final class ErrorReportFilter {

    /**
     * 判断当前错误是否需要上报
     * <p>
     * 规则：
     * 1. 如果下发了错误上报配置：
     *    - 错误码在白名单中，且错误信息不包含黑名单关键词 → 上报
     *    - 其余 → 不上报
     * 2. 如果没有配置：
     *    - 错误码为 20001 → 仅在错误信息非空且不含底价提示时上报
     *    - 错误码为 109502/112001 → 上报
     *    - 其余 → 不上报
     * </p>
     *
     * @param source   广告来源（如 GDT, TT 等）
     * @param errCode  错误码
     * @param errMsg   错误信息
     * @return 是否需要上报
     */
    public static boolean shouldReportError(String source, int errCode, String errMsg) {
        AdSetting.Data.As.Ermr ermr = AdTool.getAdTool().getAdxManager().getReportErrorMsg(source);
        if (ermr != null) {
            // With a config present, an error code outside er_cd falls through to false. Any er_ms
            // entry found in errMsg vetoes the report. An empty errMsg never matches, so it is
            // reported.
            if (ermr.getEr_cd() != null && ermr.getEr_cd().size() > 0 && ermr.getEr_cd().contains(String.valueOf(errCode))) {
                boolean report = true; //错误码是否上报标记
                if (ermr.getEr_ms() != null && ermr.getEr_ms().size() > 0) {
                    for (int i = 0; i < ermr.getEr_ms().size(); i++) {
                        if (!TextUtils.isEmpty(errMsg) && errMsg.contains(ermr.getEr_ms().get(i))) {//匹配错误信息中包含错误信息黑名单中数据
                            report = false;
                        }
                    }
                }
                return report;
            }
        } else {
            //底价处理
            if (errCode == 20001 && !TextUtils.isEmpty(errMsg) && !errMsg.contains("设置了底价")) {
                return true;
            }
            if (errCode == 109502 || errCode == 112001) {
                return true;
            }
            return false;
        }
        return false;
    }
}
