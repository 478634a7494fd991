/*
 * Drives the keyboard's Menu > Layout panel through a KeyboardHost and checks how choosing normal,
 * one-hand, float and split changes the settings, the key weights, the input view's padding and
 * which boards stay open. Each test opens the panel by clicking the toolbar menu and then the
 * layout entry, clicks one option, and reads the result back from SettingService, KeyboardState
 * and the input board's views. JUnit builds a new host for each test, and its init clears float
 * mode. tearDown destroys the service.
 */
package app.menu

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import board.BoardManager
import boardtype.BoardType
import com.ikeyboard.theme.galaxy.rainbow.R
import inputboard.InputBoard
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import service.ServiceManager
import service.ServiceType
import settings.SettingService
import state.KeyboardState

@RunWith(RobolectricTestRunner::class)
class MenuLayoutPanelTest {
    private val host = KeyboardHost()

    /** Opens Menu > Layout and returns the panel's root. */
    private fun openLayout(): View {
        // The layout entry is only reachable once the menu board is open, so the two clicks must
        // come in this order.
        host.click(host.inputView, R.id.kb_toolbar_menu)
        host.click(host.inputView, R.id.menu_layout)
        // The cast needs the layout board to be open. A choice that closes it leaves getBoard
        // returning null, so the panel has to be reopened through this helper.
        return (BoardManager.getBoard(BoardType.BOARD_LAYOUT) as MenuLayoutPanel).root
    }

    /**
     * This is the weight of the input board's first child. The tests expect 0.8 in one-hand mode
     * and 1 otherwise.
     */
    private fun keyWeight() =
        ((BoardManager.getBoard(BoardType.BOARD_INPUT) as InputBoard).view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).weight

    /**
     * This is the first key row, the first child of the input board's first child. The split test
     * counts its keys.
     */
    private fun firstRow() = ((BoardManager.getBoard(BoardType.BOARD_INPUT) as InputBoard).view.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup

    @After
    fun tearDown() = host.stop()

    @Test
    fun oneHandAndBackToNormal() {
        // Normal is the starting choice: it is activated and its marker is shown, while split
        // stays hidden in portrait.
        var panel = openLayout()
        assertTrue(panel.findViewById<View>(androidx.core.R.id.normal).isActivated)
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.normal_selected).visibility)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.split).visibility)

        // Choosing one-hand closes both the layout panel and the menu, which is why the panel is
        // opened again below.
        host.click(panel, R.id.one_hand)
        assertTrue(SettingService.isOneHandMode())
        assertEquals(0.8f, keyWeight())
        assertNull(BoardManager.getBoard(BoardType.BOARD_LAYOUT))
        assertNull(BoardManager.getBoard(BoardType.BOARD_MENU))

        panel = openLayout()
        assertTrue(panel.findViewById<View>(R.id.one_hand).isActivated)
        val marker = panel.findViewById<View>(R.id.one_hand_selected)
        assertEquals(View.VISIBLE, marker.visibility)
        // In portrait the one-hand marker has a left margin of 12 pixels. The landscape test
        // checks a top margin of 35 instead.
        assertEquals(12, (marker.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)

        host.click(panel, androidx.core.R.id.normal)
        assertEquals(false, SettingService.isOneHandMode())
        assertEquals(1f, keyWeight())
    }

    @Test
    fun floatInsetsTheKeyboardAndNormalDocksItWithTheMenuLeftOpen() {
        // Float insets the keyboard by giving the input view left padding.
        host.click(openLayout(), R.id.fl_float)
        assertTrue(KeyboardState.isFloatMode())
        assertTrue(host.inputView.paddingLeft > 0)

        val panel = openLayout()
        assertTrue(panel.findViewById<View>(R.id.fl_float).isActivated)
        // Normal docks a floating keyboard again but, unlike the one-hand case, leaves the layout
        // panel open.
        host.click(panel, androidx.core.R.id.normal)
        assertEquals(false, KeyboardState.isFloatMode())
        assertEquals(0, host.inputView.paddingLeft)
        assertTrue(BoardManager.getBoard(BoardType.BOARD_LAYOUT) != null)
    }

    @Test
    @Config(qualifiers = "land")
    fun splitInLandscapeSplitsTheRowsAndLeavesOneHand() {
        // One-hand mode is turned on first so the test can see that choosing split turns it off.
        SettingService.setOneHandMode(true)
        val panel = openLayout()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.split).visibility)
        assertEquals(35, (panel.findViewById<View>(R.id.one_hand_selected).layoutParams as ViewGroup.MarginLayoutParams).topMargin)

        host.click(panel, R.id.split)
        // Split mode is read from the setting service instance that ServiceManager returns, while
        // one-hand mode is read through a static call.
        assertTrue((ServiceManager.getService(ServiceType.SERVICE_SETTING) as SettingService).isSplitMode())
        assertEquals(false, SettingService.isOneHandMode())
        assertEquals(1f, keyWeight())
        // With split on, the first row holds 11 children.
        assertEquals(11, firstRow().childCount)
    }
}
