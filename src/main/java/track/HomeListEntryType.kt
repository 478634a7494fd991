package track

/** How the home list was entered; carried to the tab fragment as "extra_home_list_entry_type". */
enum class HomeListEntryType { NORMAL, JUMP_TAG, JUMP_MINE }
