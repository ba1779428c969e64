/*
 * Keeps the component instances of one flow in a last-in-first-out stack. Any instance that
 * implements ChangeListener gets onChange() when it is popped or cleared away. Callers push
 * instances as they start them and use pop or popAndPeek to step back one level.
 * popUntilMatchAndPeek unwinds to a given instance and also drops each unwound instance from a
 * key-to-instance map. Searches and string output walk the stack from bottom to top through the
 * Vector enumeration.
 */
package component;

import app.config.ChangeListener;

import android.util.Log;

import java.util.Enumeration;
import java.util.Map;
import java.util.Stack;

public class ComponentCallStack {

    private final String tag = ComponentCallStack.class.getSimpleName();

    /**
     * The bottom element is the oldest instance; peek and pop work on the most recently pushed
     * one.
     */
    private Stack<ComponentInstance> callStack;

    public ComponentCallStack() {
        this.callStack = new Stack<>();
    }

    /**
     * Notifies every ChangeListener on the stack before clearing it, so each severed instance gets
     * its onChange() callback.
     */
    public void destroyAll() {
        Enumeration<ComponentInstance> e = callStack.elements();
        while(e.hasMoreElements()) {
            ComponentInstance instance = e.nextElement();
            if (instance instanceof ChangeListener) {
                ((ChangeListener)instance).onChange();
            }
        }
        callStack.clear();
    }

    /**
     * Scans from bottom to top and returns true at the first instance whose matches() accepts the
     * pair. Because matches() rejects null arguments, a null applicationId or key always yields
     * false.
     */
    public boolean contains(Integer applicationId, String componentInstanceKey) {

        Log.d(tag, "contains(" +
                "applicationId=" + applicationId +
                ", componentInstanceKey=" + componentInstanceKey +
                ")");

        ComponentInstance componentInstance = null;
        Enumeration<ComponentInstance> e = callStack.elements();
        while(e.hasMoreElements()) {

            componentInstance = e.nextElement();

            Log.d(tag, "findComponentInstance - componentInstance=" + componentInstance);

            if (componentInstance.matches(applicationId, componentInstanceKey)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null on an empty stack instead of throwing EmptyStackException, as Stack.peek()
     * would.
     */
    public ComponentInstance peek() {
        if (!callStack.isEmpty()) {
            return callStack.peek();
        }
        return null;
    }

    /**
     * Removes the top and fires its onChange() if it is a ChangeListener; returns null, with no
     * callback, when the stack is empty.
     */
    public ComponentInstance pop() {
        if (!callStack.isEmpty()) {
            ComponentInstance popped = callStack.pop();
            if (popped != null && popped instanceof ChangeListener) {
                ((ChangeListener)popped).onChange();
            }
            return popped;
        }
        return null;
    }

    /**
     * Drops the current top (with its onChange() callback through pop) and returns the element
     * beneath it, which becomes the new top. Returns null if the stack was empty or held only one
     * element.
     */
    public ComponentInstance popAndPeek() {

        ComponentInstance componentInstance = null;

        if (!callStack.isEmpty()) {
            pop();
            if (!callStack.isEmpty()) {
                componentInstance = callStack.peek();
            }

            Log.d(tag, "popAndPeek() remainingCallStack: " + callStack);
        }

        return componentInstance;
    }

    /**
     * Pops and removes from the map every instance above stopAt; returns stopAt once it is the
     * top, or null if the stack empties first.
     */
    public ComponentInstance popUntilMatchAndPeek(final ComponentInstance stopAt,
                                                  final Map<String, ComponentInstance> instances) {
        Log.d(tag, "popUntilMatchAndPeek(otherComponentInstance=" + stopAt + ")");

        ComponentInstance componentInstance = null;

        if (!callStack.isEmpty()) {
            componentInstance = peek();
            if (componentInstance != null) {

                // The match stays on the stack: with stack [A, B, C] and stopAt B, C is popped and
                // removed from the map, then B is returned and remains on top.
                if (componentInstance.isSameInstance(stopAt)) {
                    // stack element has succeded this call stack element in flow bundle?
                    if (!callStack.isEmpty()) {
                        componentInstance = callStack.peek();
                    } else {
                        componentInstance = null;
                    }
                } else {

                    // remove current component instance from list of bundle components as well:
                    instances.remove(componentInstance.getComponentInstanceKey());

                    // Pops before recursing so each call inspects the next lower element; the
                    // recursion ends at the match or at an empty stack, which leaves the result
                    // null.
                    pop();
                    // the result of the recursive call is passed on
                    componentInstance = popUntilMatchAndPeek(stopAt, instances);
                }

            } else {
                componentInstance = null;
            }
        }

        return componentInstance;
    }

    public void push(final ComponentInstance pushed) {
        callStack.push(pushed);
    }

    public int size() {
        return this.callStack.size();
    }

    @Override
    public String toString() {
        // Lists only the instance keys, bottom to top, each followed by '|'; keys "s1" and
        // "s1|form" give "ComponentCallStack=[s1|s1|form|]".
        StringBuilder builder = new StringBuilder();
        builder.append("ComponentCallStack=[");

        Enumeration<ComponentInstance> e = callStack.elements();
        while(e.hasMoreElements()) {
            ComponentInstance componentInstance = e.nextElement();
            builder.append(componentInstance.componentInstanceKey);
            builder.append("|");
        }

        builder.append("]");
        return builder.toString();
    }
}
