/*
 * Empty abstract base whose subclasses become java.io.Serializable; it declares no members.
 */
package cn.norvavio.qing.sync.model;

import java.io.Serializable;

public abstract class BaseEntity implements Serializable {
}
