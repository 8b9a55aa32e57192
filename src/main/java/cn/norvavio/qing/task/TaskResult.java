/*
 * Four task result constants: OK and three ERROR variants.
 */
package cn.norvavio.qing.task;

public enum TaskResult {
    OK,
    ERROR,
    ERROR_NO_NETWORK,
    ERROR_FILE_NO_EXIST
}
