// Stand-in for the Bukkit API: whoever types a command; an op holds every permission.
package org.bukkit.command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommandSender {
    private final boolean op;
    protected final PrintStream out;
    public final Set<String> permissions = new HashSet<>();
    public final List<String> messages = new ArrayList<>();

    public CommandSender(boolean op, PrintStream out) {
        this.op = op;
        this.out = out;
    }

    /**
     * An op passes every check here; Bukkit also weighs permission defaults and negated nodes.
     */
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    public void sendMessage(String message) {
        messages.add(message);
        out.println(message);
    }
}
