/*
 * Holds one item with links to the previous and next nodes.
 */
package cn.norvavio.qing.journal;

final class Node {
    Object item;
    Node prev;
    Node next;

    Node(Object x, Node p, Node n) {
        item = x;
        prev = p;
        next = n;
    }
}
