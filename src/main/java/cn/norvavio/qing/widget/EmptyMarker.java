/*
 * A class with no fields or methods beyond an empty constructor.
 */
package cn.norvavio.qing.widget;

class EmptyMarker{

    EmptyMarker(){}
}
