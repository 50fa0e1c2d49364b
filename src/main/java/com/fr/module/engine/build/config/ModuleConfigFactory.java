/*
 * Reads a module XML file from the classpath into a ModuleConfig tree. Each element becomes a
 * config, its attributes become ModuleAttribute values, and nested elements become its subs. An
 * element with a ref is replaced by the tree parsed from the referenced file. Each path passed to
 * downParse goes through the factory's CircleChecker first, and a RuntimeException is thrown when
 * the checker reports a circle. The filter decides per element whether it and its subtree are
 * kept.
 */
package com.fr.module.engine.build.config;

import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleAttribute;
import com.fr.module.engine.build.CircleChecker;
import com.fr.stable.Filter;
import com.fr.stable.Filters;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 根据配置文件(IO层面, 目前一般是xml)解析出config树. 注意这里没有RAW层面的抽象.
 */
public class ModuleConfigFactory implements ConfigFactory {

    /**
     * Accepts every config, so nothing is pruned.
     */
    private static final Filter<ModuleConfig> DEFAULT_FILTER = new Filter<ModuleConfig>() {
        @Override
        public boolean accept(ModuleConfig config) {
            return true;
        }
    };

    private final Filter<ModuleConfig> filter;
    /**
     * Lives as long as the factory, so every path given to downParse, refs included, goes through
     * this one checker.
     */
    private final CircleChecker circleChecker = new CircleChecker();

    public static ModuleConfigFactory create() {
        return create(DEFAULT_FILTER);
    }

    public static ModuleConfigFactory create(Filter<ModuleConfig> filter) {
        if (filter == null) {
            filter = DEFAULT_FILTER;
        }
        return new ModuleConfigFactory(filter);
    }

    private ModuleConfigFactory(Filter<ModuleConfig> filter) {
        assert filter != null;
        this.filter = filter;
    }

    @Override
    public ModuleConfig downParse(String startConfigPath) {
        // The circle check runs before the resource is opened, so a path is checked even when the
        // file is missing.
        checkCircle(startConfigPath);
        InputStream in = getClass().getResourceAsStream(startConfigPath);
        // A missing resource is logged at info level and gives null to the caller.
        if (in == null) {
            FineLoggerFactory.getLogger().info("Module config file not found at " + startConfigPath);
            return null;
        }

        Reader reader = new Reader(startConfigPath, true);
        try {
            XMLTools.readInputStreamXML(reader, in);
        } catch (Exception e) {
            // Parse errors are rethrown unchecked. The stream is closed in finally either way, and
            // an error from close is ignored.
            throw new RuntimeException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }

        return reader.get();
    }

    private void checkCircle(String currentPath) {
        if (circleChecker.checkCircle(currentPath)) {
            throw new RuntimeException(
                    "Circle found when parsing modules." +
                            "Parsed: " + circleChecker.toString() + ". " +
                            "Parsing : " + currentPath);
        }
    }

    /**
     * One Reader per XML element: the attribute callback creates its config, and each child node
     * is parsed by its own Reader. belonging is the file path shared by every Reader of one file,
     * and isRoot is true only for a file's top element. readSub links subs to config, so the
     * attribute callback must come before any child node.
     */
    private class Reader implements XMLReadable {
        private final String belonging;
        private final boolean isRoot;

        private ModuleConfig config;
        private boolean accept = true;

        private Reader(String belonging, boolean isRoot) {
            this.belonging = belonging;
            this.isRoot = isRoot;
        }

        @Override
        public void readXML(XMLableReader reader) {
            if (reader.isAttr()) {
                readParent(reader);
            } else if (reader.isChildNode()) {
                readSub(reader);
            }
        }

        private void readSub(XMLableReader reader) {
            // Once the filter rejects this element, its nested elements are not read at all.
            if (!accept) {
                return;
            }

            Reader subReader = new Reader(belonging, false);
            reader.readXMLObject(subReader);
            ModuleConfig subConfig = subReader.get();

            // A rejected sub gives null and is skipped, so the parent keeps only accepted subs.
            if (subConfig == null) {
                return;
            }

            downLink(subConfig);
        }

        private void downLink(ModuleConfig sub) {
            config.addSub(sub);
            sub.setParent(this.config);
        }

        private void readParent(XMLableReader reader) {
            String name = reader.getTagName();
            @SuppressWarnings("unchecked")
            Map<ModuleAttribute, String> attributeMap = ModuleAttribute.convert(reader.getAttrs());
            this.config = new FineModuleConfig(name, attributeMap, belonging, isRoot);

            // A ref replaces this config with the root of the referenced file. accept stays true
            // here, so the filter applies only to elements inside that file.
            if (StringUtils.isNotBlank(config.getRef())) {
                this.config = downParse(config.getRef());
                return;
            }

            this.accept = Filters.accept(filter, this.config);
        }

        /**
         * Null when the filter rejected this element.
         */
        public ModuleConfig get() {
            if (accept) {
                return this.config;
            }
            return null;
        }
    }
}
