/*
 * Four time windows; days is null for ALL, else one less than the labelled span, e.g. WEEK 6.
 */
package vn.belnevik.camerastudio.desktop

enum class Range(val label: String, val days: Int?) {
    ALL(tr("All", "Tất cả"), null),
    TODAY(tr("Today", "Hôm nay"), 0),
    WEEK(tr("7 days", "7 ngày"), 6),
    MONTH(tr("30 days", "30 ngày"), 29)
}
