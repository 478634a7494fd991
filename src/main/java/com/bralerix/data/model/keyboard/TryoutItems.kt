/*
 * Marker row types of the keyboard tryout list; only the title row carries data.
 */
package com.bralerix.data.model.keyboard

import com.bralerix.data.model.Multiple

class TryoutKeyboardTitle(val id: Int, val time: String) : Multiple

class TryoutDiyKeyboard : Multiple

class TryoutKeyboardAd : Multiple
