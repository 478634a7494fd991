package com.bralerix.menu.model

import theme.Theme

/** An action card of a theme row: background (a colour when [bgIsColor], else a drawable), icon, action. */
class ActionItem(@JvmField val bgRes: Int, @JvmField val bgIsColor: Boolean, @JvmField val iconRes: Int, @JvmField val action: Runnable)

/** A theme card of a theme row. */
class KeyboardThemeItem(@JvmField val theme: Theme)
