/*
 * Base for addressable components of an application: it stores the application id, the bundle and
 * module names, an optional parent name, a ComponentType and a priority, and derives a component
 * key from bundle and module at construction. Static helpers build and parse keys of the form
 * "bundle#module", so other classes can recover the bundle or module name from a key alone.
 * getTargetName picks the bundle or the module name depending on the component type.
 */
package app.config;

import app.codec.StringUtils;

public abstract class ComponentTarget {

    protected Integer applicationId;
    protected String componentKey;
    protected String bundleName;
    protected String moduleName;
    protected String parentName;
    protected ComponentType componentType;
    protected Integer priority;

    protected ComponentTarget(Integer applicationId, String bundleName, String moduleName, String parentName,
                              ComponentType componentType, Integer priority) {
        this.applicationId = applicationId;
        // The key is derived once here from the constructor arguments; it is not recomputed if
        // bundleName or moduleName change later.
        this.componentKey = buildComponentKey(bundleName, moduleName);
        this.bundleName = bundleName;
        this.moduleName = moduleName;
        this.parentName = parentName;
        this.componentType = componentType;
        this.priority = priority;
    }

    // Component keys have the form "bundle" or "bundle#module".
    public static String buildComponentKey(String bundleName, String moduleName) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(bundleName);
        // Example: ("sales", "orders") gives "sales#orders"; a module name that
        // StringUtils.isEmpty reports as empty leaves just the bundle name.
        if (!StringUtils.isEmpty(moduleName)) {
            stringBuilder.append("#").append(moduleName);
        }
        return stringBuilder.toString();
    }

    public static String extractComponentName(String componentKey) {
        if (StringUtils.isEmpty(componentKey)) {
            throw new IllegalArgumentException("ComponentKey may not be empty");
        }
        // Takes the text before the first '#': "a#b" gives "a", and "#b" gives an empty string.
        return componentKey.contains("#") ? componentKey.split("#")[0] : componentKey;
    }

    public static String extractSubKey(String componentKey) {
        if (StringUtils.isEmpty(componentKey)) {
            throw new IllegalArgumentException("ComponentKey may not be empty");
        }
        // Keys with more than one '#' return null because "a#b#c" splits into three parts; "a#"
        // also returns null because split drops the trailing empty piece.
        return componentKey.contains("#") && componentKey.split("#").length == 2 ? componentKey.split("#")[1] : null;
    }

    public static boolean hasSubKey(String componentKey) {
        if (StringUtils.isEmpty(componentKey)) {
            throw new IllegalArgumentException("ComponentKey may not be empty");
        }
        // No contains check is needed here: a key without '#' splits into one piece and yields
        // false.
        String[] keys = componentKey.split("#");
        return keys.length == 2 && !StringUtils.isEmpty(keys[1]);
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getComponentKey() {
        return componentKey;
    }

    public String getTargetName() {
        // Bundle-level types, plain or flow, are named by the bundle; module-level types, plain or
        // flow, are named by the module.
        switch (componentType) {
            case BUNDLE:
                return bundleName;
            case BUNDLEFLOW:
                return bundleName;
            case MODULE:
                return moduleName;
            case MODULEFLOW:
                return moduleName;
        }
        return null;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getParentName() {
        return parentName;
    }

    public Integer getPriority() {
        return priority;
    }

    public boolean hasParentName() {
        return !StringUtils.isEmpty(this.parentName);
    }
}
