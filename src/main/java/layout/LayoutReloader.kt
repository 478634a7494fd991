package layout

import board.BoardManager
import boardtype.BoardType
import inputboard.InputBoard

/** Rebuilds the key rows after the split setting changed. */
object LayoutReloader {
    @JvmStatic
    fun reload() {
        (BoardManager.getBoard(BoardType.BOARD_INPUT) as? InputBoard)?.reload()
    }
}
