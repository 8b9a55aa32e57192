package cn.norvavio.qing.ui.reusable;

/**
 * Has no fields or methods and holds no state.
 */
class Placeholder {
}
