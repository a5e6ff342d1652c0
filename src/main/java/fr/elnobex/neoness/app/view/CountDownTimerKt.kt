/*
 * Lets Kotlin callers pass a plain lambda as the finish listener, returning the view for chaining.
 */
@file:JvmName("CountDownTimerKt")

package fr.elnobex.neoness.app.view

fun CountDownTimer.setOnFinish(block: () -> Unit) = apply {
    setOnFinish(object : CountDownTimer.OnCountDownTimerFinish {
        override fun onFinish() {
            block.invoke()
        }
    })
}
