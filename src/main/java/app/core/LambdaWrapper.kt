/*
 * Adapts a Kotlin (Event) -> Unit function to Handler and EventConsumer by calling it from accept.
 */
package app.core

class LambdaWrapper(function: Function1<@ParameterName(name = "it") Event, Unit>) : Handler(), EventConsumer<Event> {
    @JvmField
    val function: Function1<Event, Unit> = function

    override fun accept(t: Event) {
        function.invoke(t)
    }
}
