package app.partner

/** The partner entry of the home keyboard tab, under the names HomeKeyboardFragment uses. */
class PartnerEntryViewModel : partner.PartnerEntryViewModel() {
    val partnerEntry get() = entry

    fun loadPartnerEntry() = loadEntry()
}
