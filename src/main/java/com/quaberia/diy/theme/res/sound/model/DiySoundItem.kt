package com.quaberia.diy.theme.res.sound.model

import com.kika.kikaguide.moduleBussiness.Lock

/** A key sound: [sound] names a sound of sound.SoundManager, null for none. */
class DiySoundItem(val sound: String?, val lock: Lock? = null)
