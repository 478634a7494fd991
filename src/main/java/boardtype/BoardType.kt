package boardtype

/** Boards of the keyboard's input view: the keys and the panels shown over them. */
enum class BoardType { BOARD_INPUT, BOARD_MENU, BOARD_LAYOUT, BOARD_CLIPBOARD, BOARD_THEME }
