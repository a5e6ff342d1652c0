/*
 * Hosts the whole profile screen as a single-row list whose only item is a nested RecyclerView.
 * Each bind builds a fresh MyProfileTabChoiceAdapter for the current tab and hands it that tab's
 * map from section key to content. The maps live in the MyProfileTabChoice singleton objects, so
 * they outlive any adapter instance and are shared by all of them. The update and delete methods
 * write or remove map keys, then call notifyDataSetChanged only when the affected tab is showing,
 * which rebuilds the inner adapter from the maps.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.util.SparseIntArray
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.main.training.adapter.IndividualExerciseAdapter
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.PastEvent
import fr.elnobex.neoness.data.model.Program
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.model.Subscription
import fr.elnobex.neoness.data.model.SubscriptionOption
import fr.elnobex.neoness.data.utility.CaseIterable

const val MY_UPCOMING_SLOT_TYPE = 10
const val MY_FAVORITE_PROGRAMS_TYPE = 9
const val MY_FAVORITE_EXERCISE_TYPE = 8
const val MY_FAVORITE_TRAININGS_TYPE = 7
const val MY_MEDALS_TYPE = 6
const val MY_COMPLETED_BOOK_TYPE = 5
const val MY_UPCOMING_BOOK_TYPE = 4
const val MORE_INFORMATION_TYPE = 3
const val OPTION_TYPE = 2
const val SUBSCRIPTION_TYPE = 1
const val MY_STATISTICS_TYPE = 0
const val MY_SYNC_TYPE = 11

class MyProfileTabAdapter(
	private val pastPlanningClickListener: ((book: Book, position: Int) -> Unit),
	private val upComingPlanningCancelListener: ((book: Book, isUpcoming: Boolean) -> Unit),
	private val nonCustomerLearnMoreClickListener: () -> Unit,
	private var trainingClickListener: ((training: MinimalTraining, position: Int) -> Unit),
	private var episodeClickListener: (episodeId: Int, trainingId: Int) -> Unit,
	private var trainingFavoriteListener: ((training: MinimalTraining, position: Int) -> Unit),
	private val exerciseListener: IndividualExerciseAdapter.ExerciseListener,
	private val onSeeAllFavoritesClickListener: (position: Int) -> Unit,
	private val trainingPositionList: SparseIntArray,
	private val exercisePositionList: SparseIntArray,
	private val onSyncSwitchListener: (enabled: Boolean) -> Unit
): RecyclerView.Adapter<MyProfileTabAdapter.MyProfileTabViewHolder>() {


	// MARK: Data
	
	var isCustomer = false
		set(value) { field = value; notifyDataSetChanged() }
	
	/**
	 * Starts on the profile tab; within this class only onSwitchTab changes it.
	 */
	internal var tabType = ProfileTab.MyProfile
	
	
	// MARK: Binding
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyProfileTabViewHolder {
		return MyProfileTabViewHolder.create(parent)
	}
	
	override fun onBindViewHolder(holder: MyProfileTabViewHolder, position: Int) {
		// values is indexed by the tab's ordinal, so ProfileTab must declare MyProfile, MyPlanning
		// and MyFormula in the same order as values.
		val type = MyProfileTabChoice.values[tabType.ordinal]
		with(holder.itemView as RecyclerView) {
			layoutManager = LinearLayoutManager(context)
			// A new inner adapter is created on every bind, so it always starts from the current
			// map and the current isCustomer. The listeners and the two scroll-position arrays are
			// passed through unchanged.
			adapter = MyProfileTabChoiceAdapter(
				isCustomer, tabType,
				pastPlanningClickListener,
				upComingPlanningCancelListener,
				nonCustomerLearnMoreClickListener,
				trainingClickListener,
				episodeClickListener,
				trainingFavoriteListener,
				exerciseListener,
				onSeeAllFavoritesClickListener,
				trainingPositionList,
				exercisePositionList,
				onSyncSwitchListener
			).apply {
				type.data?.let { data = it }
			}
		}
	}
	
	/**
	 * Always exactly one row: the nested list that holds every section of the current tab.
	 */
	override fun getItemCount(): Int = 1
	
	
	// MARK: Update
	
	fun onSwitchTab(profileTab: ProfileTab?) {
		// A null tab is ignored; otherwise the tab is switched and the single row rebinds.
		profileTab?.let { tabType = it; notifyDataSetChanged() }
	}
	
	fun updateStatistics(statistics: Statistics?) {
		// Missing statistics store a string resource id instead, and the inner adapter shows any
		// non-Statistics value under key 0 as a plain text row.
		MyProfileTabChoice.MyProfile.data[0] = if (statistics != null) statistics else R.string.error_no_statistics_text
		if (tabType == ProfileTab.MyProfile) {
			notifyDataSetChanged()
		}
	}
	
	fun updateSyncStatus(syncEnabled: Boolean) {
		MyProfileTabChoice.MyProfile.data[11] = syncEnabled
		if (tabType == ProfileTab.MyProfile) {
			notifyDataSetChanged()
		}
	}
	
	fun updateSubscriptionOptions(subscriptionOptions: List<SubscriptionOption>?) {
		// A null argument leaves the previously stored options in place.
		subscriptionOptions?.let { MyProfileTabChoice.MyFormula.data[2] = it }
		if (tabType == ProfileTab.MyFormula) {
			notifyDataSetChanged()
		}
	}
	
	fun updateSubscription(subscription: Subscription?) {
		// The subscription is stored as a one-element list, because the inner adapter reads key 1
		// as a list of subscriptions.
		subscription?.let { MyProfileTabChoice.MyFormula.data[1] = listOf(it) }
		if (tabType == ProfileTab.MyFormula) {
			notifyDataSetChanged()
		}
	}
	
	/**
	 * Same pattern as the other list updates: a non-empty list is stored, and a null or empty one
	 * removes the key. The inner adapter shows one header-and-row pair per key, so removing the
	 * key drops the whole section.
	 */
	fun updateUpcomingBooks(books: List<Book>?) {
		
		if (!books.isNullOrEmpty()) {
			MyProfileTabChoice.MyPlanning.data[4] = books
		} else if (MyProfileTabChoice.MyPlanning.data.containsKey(4)) {
			MyProfileTabChoice.MyPlanning.data.remove(4)
		}
		
		if (tabType == ProfileTab.MyPlanning) {
			notifyDataSetChanged()
		}
	}
	
	fun updateMedals(medals: List<Badge>?) {
		
		if (!medals.isNullOrEmpty()) {
			MyProfileTabChoice.MyProfile.data[6] = medals
		} else if (MyProfileTabChoice.MyProfile.data.containsKey(6)) {
			MyProfileTabChoice.MyProfile.data.remove(6)
		}
		
		if (tabType == ProfileTab.MyProfile) {
			notifyDataSetChanged()
		}
	}
	
	fun updateMyFavoriteTrainings(trainings: List<MinimalTraining>?) {
		
		if (!trainings.isNullOrEmpty()) {
			MyProfileTabChoice.MyProfile.data[7] = trainings
		} else if (MyProfileTabChoice.MyProfile.data.containsKey(7)) {
			MyProfileTabChoice.MyProfile.data.remove(7)
		}
		
		if (tabType == ProfileTab.MyProfile) {
			notifyDataSetChanged()
		}
	}
	
	fun updateMyFavoriteExercises(exercises: List<MinimalExercise>?) {
		
		if (!exercises.isNullOrEmpty()) {
			MyProfileTabChoice.MyProfile.data[8] = exercises
		} else if (MyProfileTabChoice.MyProfile.data.containsKey(8)) {
			MyProfileTabChoice.MyProfile.data.remove(8)
		}
		
		if (tabType == ProfileTab.MyProfile) {
			notifyDataSetChanged()
		}
	}
	
	fun updateMyFavoritePrograms(programs: List<Program>?) {
		
		if (!programs.isNullOrEmpty()) {
			MyProfileTabChoice.MyProfile.data[9] = programs
		} else if (MyProfileTabChoice.MyProfile.data.containsKey(9)) {
			MyProfileTabChoice.MyProfile.data.remove(9)
		}
		
		if (tabType == ProfileTab.MyProfile) {
			notifyDataSetChanged()
		}
	}
	
	fun deleteExercise(exercise: MinimalExercise) {
		
		if (MyProfileTabChoice.MyProfile.data.containsKey(8)) {
			
			// Removes the first exercise with a matching id from the stored list in place, then
			// writes the same list back under key 8.
			val mutTrainings = MyProfileTabChoice.MyProfile.data[8] as? MutableList<MinimalExercise> ?: mutableListOf()
			mutTrainings.firstOrNull { it.id == exercise.id }?.let {
				mutTrainings.remove(it)
			}
			
			//save data
			MyProfileTabChoice.MyProfile.data[8] = mutTrainings
			
			if (tabType == ProfileTab.MyProfile) {
				notifyDataSetChanged()
			}
		}
	}
	
	fun deleteTraining(training: MinimalTraining) {
		
		if (MyProfileTabChoice.MyProfile.data.containsKey(7)) {
			
			val mutTrainings = MyProfileTabChoice.MyProfile.data[7] as? MutableList<MinimalTraining> ?: mutableListOf()
			if (mutTrainings.isNotEmpty()) {
				mutTrainings.firstOrNull { it.id == training.id }?.let {
					mutTrainings.remove(it)
				}
			}
			
			//save data
			MyProfileTabChoice.MyProfile.data[7] = mutTrainings
			
			if (tabType == ProfileTab.MyProfile) {
				notifyDataSetChanged()
			}
		}
		
	}
	
	/**
	 * Rebuilds key 5. With isAddExisting, the stored events come first and the new ones follow;
	 * without it, only the new event's items are kept. A null pastEvent removes the key.
	 */
	fun updatePastEvents(pastEvent: PastEvent?, isAddExisting: Boolean) {
		
		// When no existing events were carried over and every group in the new event is empty,
		// return@let leaves key 5 as it was. Because let then yields Unit rather than null, the
		// removal branch below does not run, but the notification at the end still does.
		pastEvent?.let {
			
			val _eventsList = ArrayList<Any>()
			
			// add existing events before new ones
			if (isAddExisting) {
				val existingEventsList = MyProfileTabChoice.MyPlanning.data[5] as? MutableList<Any> ?: mutableListOf()
				_eventsList.addAll(existingEventsList)
			}
			
			// check if empty data
			if (_eventsList.isEmpty() && (it.books.isNullOrEmpty() && it.trainings.isNullOrEmpty() && it.clubs.isNullOrEmpty() && it.slots.isNullOrEmpty() && it.episodes.isNullOrEmpty())) return@let
			
			//add new data
			MyProfileTabChoice.MyPlanning.data[5] = _eventsList.apply {
				// New items are appended in the order books, trainings, clubs, slots, episodes.
				// Slots are Book instances flagged in place, so the caller's own objects change
				// and MyPastPlanningAdapter later classifies them as slot rows.
				addAll(it.books.orEmpty())
				addAll(it.trainings.orEmpty())
				addAll(it.clubs.orEmpty())
				// Each slot is flagged with isFreeTraining = true before it joins the list.
				addAll(ArrayList<Book>().apply { addAll(it.slots.orEmpty()); map { book -> book.isFreeTraining = true } })
				addAll(it.episodes.orEmpty())
			}
			
		} ?: run {
			if (MyProfileTabChoice.MyPlanning.data.containsKey(5)) {
				MyProfileTabChoice.MyPlanning.data.remove(5)
			}
		}
		
		if (tabType == ProfileTab.MyPlanning) {
			notifyDataSetChanged()
		}
	}
	
	fun updateUpcomingBooksOnDelete(book: Book) {
		
		// Removes the booking with a matching id, then drops key 4 entirely once the list is empty
		// so the upcoming section disappears.
		val _booksList = MyProfileTabChoice.MyPlanning.data[4] as? MutableList<Book> ?: mutableListOf()
		_booksList.firstOrNull { it.id == book.id }?.let {
			_booksList.remove(it)
		}
		//save data
		MyProfileTabChoice.MyPlanning.data[4] = _booksList
		
		if (_booksList.isEmpty() && MyProfileTabChoice.MyPlanning.data.containsKey(4)) {
			MyProfileTabChoice.MyPlanning.data.remove(4)
		}
		
		if (tabType == ProfileTab.MyPlanning) {
			notifyDataSetChanged()
		}
	}
	
	fun updateUpcomingSlots(books: List<Book>?) {
		
		if (!books.isNullOrEmpty()) {
			MyProfileTabChoice.MyPlanning.data[10] = books
		} else if (MyProfileTabChoice.MyPlanning.data.containsKey(10)) {
			MyProfileTabChoice.MyPlanning.data.remove(10)
		}
		
		if (tabType == ProfileTab.MyPlanning) {
			notifyDataSetChanged()
		}
	}
	
	fun updateUpcomingSlotsOnDelete(book: Book) {
		
		val _booksList = (MyProfileTabChoice.MyPlanning.data[10] as? MutableList<Book> ?: mutableListOf())
		_booksList.firstOrNull { it.id == book.id }?.let {
			_booksList.remove(it)
		}
		//save data
		MyProfileTabChoice.MyPlanning.data[10] = _booksList
		
		if (_booksList.isEmpty() && MyProfileTabChoice.MyPlanning.data.containsKey(10)) {
			MyProfileTabChoice.MyPlanning.data.remove(10)
		}
		
		if (tabType == ProfileTab.MyPlanning) {
			notifyDataSetChanged()
		}
	}
	
	/**
	 * Replaces the past event whose Book id matches with the given book at the same index, keeping
	 * the list order; items of other classes are skipped.
	 */
	fun updateFeedbackOnPastBook(book: Book) {
		
		val _booksList = MyProfileTabChoice.MyPlanning.data[5] as? MutableList<Any> ?: mutableListOf()
		(_booksList.firstOrNull { it is Book && it.id == book.id } as? Book)?.let {
			if (_booksList.indexOf(it) >= 0) _booksList[_booksList.indexOf(it)] = book
		}
		//save data
		MyProfileTabChoice.MyPlanning.data[5] = _booksList
		
		if (tabType == ProfileTab.MyPlanning) {
			notifyDataSetChanged()
		}
	}
	
	/**
	 * CLASS
	 */
	
	class MyProfileTabViewHolder(itemView: RecyclerView): RecyclerView.ViewHolder(itemView) {
		companion object {
			fun create(parent: ViewGroup): MyProfileTabViewHolder {
				return MyProfileTabViewHolder(RecyclerView(parent.context).apply {
					layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				})
			}
		}
	}
	
	/**
	 * One singleton object per tab, each holding that tab's key-to-content map for the whole
	 * process.
	 */
	sealed class MyProfileTabChoice {
		
		object MyProfile : MyProfileTabChoice() {
			// 0 - Statistics
			// 6 - Medal list
			// 7 - Favorite trainings
			// 8 - Favorite exercises
			// 9 - Favorite programs
			// 11 - Sync status
			override var data = mutableMapOf<Int, Any?>()
		}
		object MyPlanning : MyProfileTabChoice() {
			// 4 - Next Bookings
			// 5 - Past Events
			// 10 - Future slots booked
			override var data = mutableMapOf<Int, Any?>()
		}
		/**
		 * Key 3 starts as true and no shown code removes it, so a customer's formula tab has at
		 * least one section.
		 */
		object MyFormula : MyProfileTabChoice() {
			// 1 - My Subscription
			// 3 - Non customer default
			override var data = mutableMapOf<Int, Any?>(3 to true)
		}
		
		abstract val data: MutableMap<Int, Any?>
		
		companion object: CaseIterable<MyProfileTabChoice> {
			// The order of this list must match ProfileTab's ordinals, because onBindViewHolder
			// indexes it by ordinal.
			override val values: List<MyProfileTabChoice> = listOf(MyProfile, MyPlanning, MyFormula)
		}
	}
}
