/*
 * Empty package-private class with no members.
 */
package cn.norvavio.qing.widget.crouton;

class CroutonPlaceholder {

}
