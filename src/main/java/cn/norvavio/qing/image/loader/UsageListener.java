/*
 * Reports whether an object is in use, so it can count references.
 */
package cn.norvavio.qing.image.loader;

public interface UsageListener {

  void setInUse(boolean inUse);

}
