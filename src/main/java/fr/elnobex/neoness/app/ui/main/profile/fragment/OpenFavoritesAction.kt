/*
 * Launches the all-favorites activity from the recycler view's context and passes the received
 * integer as an extra.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.app.ui.favourites.MyAllFavoritesActivity

internal class OpenFavoritesAction(
    private val recyclerView: RecyclerView,
    private val fragment: MyProfileFragment
) : (Int) -> Unit {
    override fun invoke(favorites: Int) {
        val intent = Intent(recyclerView.context, MyAllFavoritesActivity::class.java)
        intent.putExtra("key_favorites", favorites)
        // The activity is started through the fragment, so its result returns to the fragment with
        // the see-all-favorites request code.
        fragment.startActivityForResult(intent, MyAllFavoritesActivity.REQUEST_CODE_SEE_ALL_FAVORITES)
    }
}
