package com.quaberia.diy.theme.create

import tracker.ExitAction

/** Left through the exit dialog, dropping the changes. */
object ExitConfirmAction : ExitAction("confirm")
