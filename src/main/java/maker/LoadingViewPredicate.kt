/*
 * Tests whether a feed item is a loading entry, and one shared instance serves as the reusable
 * predicate.
 */
package maker

import com.bralerix.data.model.Item
import com.bralerix.data.model.LoadingViewItem

class LoadingViewPredicate : (Item) -> Boolean {
    companion object {
        val instance = LoadingViewPredicate()
    }

    override fun invoke(item: Item): Boolean {
        return item is LoadingViewItem
    }
}
