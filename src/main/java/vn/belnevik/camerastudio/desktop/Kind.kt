/*
 * Three capture categories, each with a label and a raw value; ANY's raw value is null.
 */
package vn.belnevik.camerastudio.desktop

enum class Kind(val label: String, val raw: String?) {
    ANY(tr("Videos & photos", "Video & ảnh"), null),
    VIDEO(tr("Videos", "Video"), "video"),
    PHOTO(tr("Photos", "Ảnh"), "photo")
}
