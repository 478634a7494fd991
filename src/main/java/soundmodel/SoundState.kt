package soundmodel

/** State of a sound on the detail page. */
enum class SoundState { NONE, SOUND_ON, ANOTHER_SOUND_ON, DOWNLOADED, DOWNLOADING }
