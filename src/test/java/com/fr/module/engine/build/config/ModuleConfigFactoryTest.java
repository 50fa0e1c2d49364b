/*
 * Parses config XML resources into ModuleConfig trees and checks child names, attributes, parent
 * links, resolution of refs to other files, filtering and detection of circular refs. The helper
 * names() renders a config's direct children as a list string, so each level of the tree can be
 * compared in one assert.
 */
package com.fr.module.engine.build.config;

import com.fr.module.ModuleAttribute;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ModuleConfigFactoryTest {

    private static String names(ModuleConfig config) {
        List<String> names = new ArrayList<String>();
        for (ModuleConfig sub : config.getSubs()) {
            names.add(sub.getName());
        }
        return names.toString();
    }

    @Test
    public void readsTreeAndRefs() {
        ModuleConfig root = ModuleConfigFactory.create().downParse("/module/a.xml");
        assertEquals("[one, drop, b]", names(root));
        ModuleConfig one = root.getSubs().get(0);
        assertEquals("x.A", one.getAttribute(ModuleAttribute.Activator));
        // A node with no Activator attribute reads as an empty string, not null.
        assertEquals("", root.getAttribute(ModuleAttribute.Activator));
        assertSame(root, one.getParent());
        assertEquals("[two]", names(one));
        // ref "sub/b.xml" replaced by that file's tree, whose ref "../c.xml" resolves beside a.xml
        ModuleConfig b = root.getSubs().get(2);
        // The node that replaced the ref keeps the path of the file it came from, yet its parent
        // is the node holding the ref.
        assertEquals("/module/sub/b.xml", b.getConfigPath());
        assertSame(root, b.getParent());
        assertEquals("[c]", names(b));
        assertEquals("[d]", names(b.getSubs().get(0)));
    }

    @Test
    public void filterDropsSubtreeAndCircleThrows() {
        // The filter rejects the config named "drop", which removes it together with its children
        // while the rest of the tree is kept.
        ModuleConfig root = ModuleConfigFactory.create(c -> !"drop".equals(c.getName())).downParse("/module/a.xml");
        assertEquals("[one, b]", names(root));
        try {
            // downParse must throw a RuntimeException whose message contains "Circle found";
            // reaching fail() means no error was raised.
            ModuleConfigFactory.create().downParse("/module/circle.xml");
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Circle found"));
        }
    }
}
