/*
 * Holds a presenter's view, which must be assigned before it is read.
 */
package code.ui.base

abstract class BasePresenter<V : Any> {

    lateinit var view: V

    open fun onDestroy() {}
}
