package coolfont

/** State of a cool font's action; the order gives the action row's label (see FontPreviewAdapter). */
enum class CoolFontStatus { LOCK, ADD, DOWNLOAD, DOWNLOADING }
