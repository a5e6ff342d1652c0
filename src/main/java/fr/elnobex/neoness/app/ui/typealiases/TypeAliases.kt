package fr.elnobex.neoness.app.ui.typealiases

import androidx.lifecycle.MutableLiveData

/**
 * WeightItem(Int, String) represent (id, value)
 */
typealias WeightItem = Pair<Int,String>

/**
 * live data <WeightItem>?
 */
typealias WeightItemLiveData = MutableLiveData<WeightItem?>
