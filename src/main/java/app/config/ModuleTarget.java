/*
 * Component target for a module inside a bundle, which also keeps its ModuleKind. The constructor
 * maps that kind to the ComponentType handed to ComponentTarget, so a flow module becomes
 * MODULEFLOW and a plain one MODULE; toString prints every field for logs.
 */
package app.config;

public class ModuleTarget extends ComponentTarget {

    protected final ModuleKind moduleType;

    /**
     * Argument order differs from ComponentTarget: bundle and module names come first, and
     * parentName comes last.
     */
    public ModuleTarget(String bundlename, String modulename, Integer applicationId, ModuleKind moduleType, Integer priority, String parentName) {
        super(applicationId, bundlename, modulename, parentName, toComponentType(moduleType), priority);
        this.moduleType = moduleType;
    }

    private static ComponentType toComponentType(ModuleKind moduleKind) {
        // A null kind throws NullPointerException on this switch; any kind other than FLOW or
        // MODULE falls through to MODULE.
        switch (moduleKind) {
            case FLOW:
                return ComponentType.MODULEFLOW;
            case MODULE:
                return ComponentType.MODULE;
        }
        return ComponentType.MODULE;
    }


    public ModuleKind getModuleType() {
        return moduleType;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Module:[");
        stringBuilder.append("applicationId=").append(this.applicationId);
        stringBuilder.append(", bundlename=").append(this.bundleName);
        stringBuilder.append(", modulename=").append(this.moduleName);
        stringBuilder.append(", moduleType=").append(this.moduleType);
        stringBuilder.append(", componentKey=").append(this.componentKey);
        stringBuilder.append(", componentType=").append(this.componentType.name());
        stringBuilder.append(", parentName=").append(this.parentName);
        stringBuilder.append(", priority=").append(this.priority);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
