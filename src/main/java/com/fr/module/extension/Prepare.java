package com.fr.module.extension;

/**
 * Activator的预启动: 模块树建好后, 在任何start之前按启动顺序调用.
 */
public interface Prepare {

    void prepare();
}
