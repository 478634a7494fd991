// Stand-in for the app store's billing service: nothing has been bought, so every product is unpaid.
package billing

object Billing {
    fun isPaid(sku: String) = false
}
