/*
 * Declares an empty package-private class with no members.
 */
package cn.norvavio.qing.ui.quan.member;

class Placeholder {

}
