/*
 * Turns a ModuleConfig tree, or a bare array of activators, into a FineModule tree. It then links
 * the modules side by side in start order and runs prepare on their activators. A config node
 * whose activator class cannot be loaded or created is dropped with its whole subtree, and the
 * rest of the tree is still built. finishLink runs before executePrepare, which walks the modules
 * from the root's getFirst through getNext.
 */
package com.fr.module.engine.build;

import com.fr.log.FineLoggerFactory;
import com.fr.module.Activator;
import com.fr.module.Module;
import com.fr.module.ModuleAttribute;
import com.fr.module.engine.FineModule;
import com.fr.module.engine.build.config.ModuleConfig;
import com.fr.module.engine.extension.ActivatorExtension;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * module构造器.
 *
 * @see ModuleConfig
 */
abstract class ModuleBuilder {
    /**
     * Name given to the synthetic root made by build(Activator...).
     */
    private static final String VIRTUAL_ROOT_NAME = "virtual-root";

    /**
     * 根据Config构造一个Module树, 并返回树的root.
     *
     * @param config 构建一个Module树所需要的配置对象
     * @return root
     */
    static FineModule build(ModuleConfig config) {

        // If the root config's activator fails to load, there is no tree, and no linking or
        // prepare happens.
        FineModule module = build(config, null);
        if (module == null) {
            return null;
        }
        finishLink(module);
        ActivatorExtension.executePrepare(module);
        return module;
    }

    /**
     * 以给定的{@code activators}为子集创建一个纯虚Module.
     * 这个返回的Module上没有任何的metadata、config等等配置信息.
     *
     * @param activators 子集
     * @return 以给定的{@code activators}为子集的一个纯虚Module.
     */
    static FineModule build(Activator... activators) {

        // The root has a VirtualActivator and no attributes. An empty or null array returns it at
        // once, without linking or prepare.
        FineModule module = new FineModule(VIRTUAL_ROOT_NAME, new VirtualActivator(), null, Collections.EMPTY_MAP);
        if (ArrayUtils.isEmpty(activators)) {
            return module;
        }
        for (Activator activator : activators) {
            if (activator == null) {
                continue;
            }

            // Each non-null activator becomes a direct child named by its class name, so three
            // activators with one null give a root with two children.
            FineModule child = new FineModule(activator.getClass().getName(), activator, module, Collections.EMPTY_MAP);
            child.setParent(module);
            module.getSubRepo().add(child);
        }
        finishLink(module);
        ActivatorExtension.executePrepare(module);
        return module;
    }

    /**
     * Pairs each module with the next one from calculateStartSequence. For [A, B, C], A's right is
     * B, B's left is A, B's right is C and C's left is B. A sequence of 0 or 1 modules gets no
     * links.
     */
    private static void finishLink(FineModule root) {
        List<FineModule> modules = root.calculateStartSequence();
        if (modules.size() <= 1) {
            return;
        }

        for (int i = 1; i < modules.size(); i++) {
            FineModule left = modules.get(i - 1);
            FineModule right = modules.get(i);
            left.setRight(right);
            right.setLeft(left);
        }
    }

    private static FineModule build(ModuleConfig config, Module parent) {
        Activator activator;
        // ClassNotFoundException counts as an optional module and is logged only at debug level.
        // Any other Throwable, including one thrown by the activator's constructor, is logged as
        // an error. Either way null is returned, and the caller skips this node and its subs.
        try {
            activator = createActivator(config.getAttribute(ModuleAttribute.Activator));
        } catch (ClassNotFoundException e) {
            // 找不到就算了, 不报错误
            FineLoggerFactory.getLogger().debug("Module not found {}", config.getName());
            return null;
        } catch (Throwable e) {
            logError(config, e);
            return null;
        }
        FineModule module = new FineModule(config.getName(), activator, parent, config.getAttributes());
        buildChildren(module, config);
        return module;
    }

    private static void logError(ModuleConfig config, Throwable e) {
        FineLoggerFactory.getLogger().error("Activator initialize error : " + config.getName());
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
    }

    /**
     * Children that fail to build are left out, and the rest are added in config order. validate
     * is called once, after all children are in.
     */
    private static void buildChildren(FineModule module, ModuleConfig config) {
        for (ModuleConfig sub : config.getSubs()) {
            FineModule child = build(sub, module);
            if (child == null) {
                continue;
            }

            module.getSubRepo().add(child);
            child.setParent(module);
        }
        module.getSubRepo().validate();
    }

    /**
     * code的翻译, code为空时返回一个虚拟的Activator.
     * 其余返回JVM内能找到的对应类的实例.
     *
     * @param code Activator的类名
     * @return Activator实例
     * @throws ClassNotFoundException 找不到对应的类
     */
    private static Activator createActivator(String code)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // A blank class name gives a placeholder activator, so a config with no activator class
        // still becomes a node that can hold children.
        if (StringUtils.isBlank(code)) {
            return new VirtualActivator();
        }

        @SuppressWarnings("unchecked")
        Class<? extends Activator> clazz = (Class<? extends Activator>) Class.forName(code);
        return clazz.newInstance();
    }
}
