package com.fr.module;

/**
 * 模块间共享对象的key, 按对象身份比较.
 *
 * @param <T> 该key下对象的类型
 */
public class StableKey<T> {
}
