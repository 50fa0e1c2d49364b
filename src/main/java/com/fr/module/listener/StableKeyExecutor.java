/*
 * FineModule passes added objects to start and removed ones to end, logging any exception thrown.
 */
package com.fr.module.listener;

import java.util.List;

/**
 * 某一个StableKey下的对象加入(start)和移除(end)时要做的操作.
 */
public interface StableKeyExecutor<T> {

    void start(List<T> mutable) throws Exception;

    void end(List<T> mutable) throws Exception;
}
