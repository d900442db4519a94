/*
 * Builds and holds a binary tree of condition operators and trigger names. createTree walks the
 * list once through a shared iterator, and read consumes one entry; for an operator, read then
 * reads the left and right subtrees in turn.
 */
package cc.talletro.ihome.wan.entity;

import java.util.Iterator;
import java.util.List;

/**
 * How the triggers of an automation program combine. The gateway sends the tree in prefix order:
 * "and" and "or" join the two subtrees that follow them, any other entry is a leaf naming a
 * trigger.
 */
public class ConditionNode {

    private String value;
    private ConditionNode left;
    private ConditionNode right;

    /**
     * Returns null for an empty list. A list that ends inside an operator, or goes on after the
     * tree is complete, throws IllegalArgumentException.
     */
    public static ConditionNode createTree(List<String> conditions) {
        if (conditions.isEmpty()) {
            return null;
        }
        Iterator<String> entries = conditions.iterator();
        // For [and, t1, or, t2, t3], read makes and(t1, or(t2, t3)) and uses all five entries.
        ConditionNode root = read(entries);
        if (entries.hasNext()) {
            throw new IllegalArgumentException("conditions go on after the tree: " + conditions);
        }
        return root;
    }

    private static ConditionNode read(Iterator<String> entries) {
        if (!entries.hasNext()) {
            throw new IllegalArgumentException("conditions end inside an operator");
        }
        ConditionNode node = new ConditionNode();
        node.value = entries.next();
        // Only lowercase "and" and "or" are operators, so "AND" becomes a leaf. Leaves keep null
        // children.
        if ("and".equals(node.value) || "or".equals(node.value)) {
            node.left = read(entries);
            node.right = read(entries);
        }
        return node;
    }

    public String getValue() {
        return value;
    }

    public ConditionNode getLeft() {
        return left;
    }

    public ConditionNode getRight() {
        return right;
    }
}
