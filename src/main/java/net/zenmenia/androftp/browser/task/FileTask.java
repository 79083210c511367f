package net.zenmenia.androftp.browser.task;

/**
 * 回调入口，执行文件请求时需传递给子线程的对象
 * */
public interface FileTask {
}
