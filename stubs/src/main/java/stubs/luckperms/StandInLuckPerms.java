// Stand-in for the running LuckPerms plugin behind net.luckperms.api.LuckPermsProvider.get() (its API is served).
package stubs.luckperms;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PermissionNode;
import net.luckperms.api.util.Tristate;
import stubs.Facade;

/**
 * Users and their nodes, kept in memory, for any host. A host whose server has LuckPerms calls
 * {@link #install()}; its typed "perm" line calls {@link #addNode}. As in LuckPerms, a node key
 * "group.&lt;name&gt;" is a group, "prefix.&lt;weight&gt;.&lt;text&gt;" a prefix, and any other key a
 * permission. Only the members the plugin calls are served.
 */
public final class StandInLuckPerms {
    private static StandInLuckPerms installed;
    private final Map<UUID, Holder> users = new ConcurrentHashMap<>();
    private final Api impl = new Api();
    private final LuckPerms api = Facade.of(LuckPerms.class, impl);

    private StandInLuckPerms() {
    }

    /**
     * The one instance, registered with LuckPermsProvider through the API's own register method
     * (LuckPerms itself registers there on enable).
     */
    public static synchronized StandInLuckPerms install() {
        if (installed == null) {
            installed = new StandInLuckPerms();
            try {
                Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
                register.setAccessible(true);
                register.invoke(null, installed.api);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return installed;
    }

    /** What LuckPermsProvider.get() returns, for hosts that also register it elsewhere (Bukkit services). */
    public LuckPerms api() {
        return api;
    }

    public void addNode(UUID user, String key) {
        holder(user).add(node(key, true));
    }

    /** LuckPerms' answer for a permission, UNDEFINED when the user holds no node for it. */
    public Tristate check(UUID user, String permission) {
        return holder(user).checkPermission(permission);
    }

    private Holder holder(UUID id) {
        return users.computeIfAbsent(id, Holder::new);
    }

    static Node node(String key, boolean value) {
        NodeImpl impl = new NodeImpl(key, value);
        if (key.startsWith("group.")) {
            return Facade.of(InheritanceNode.class, impl);
        }
        // A prefix key yields a plain Node here, whereas LuckPerms builds a PrefixNode for it, so
        // an instanceof PrefixNode check fails on these nodes.
        return key.startsWith("prefix.") ? Facade.of(Node.class, impl) : Facade.of(PermissionNode.class, impl);
    }

    /** LuckPerms, its UserManager and its NodeBuilderRegistry. */
    public final class Api {
        private final UserManager userManager = Facade.of(UserManager.class, this);
        private final NodeBuilderRegistry builders = Facade.of(NodeBuilderRegistry.class, this);

        public UserManager getUserManager() {
            return userManager;
        }

        public NodeBuilderRegistry getNodeBuilderRegistry() {
            return builders;
        }

        public CompletableFuture<User> loadUser(UUID id, String username) {
            // Unlike LuckPerms, which loads the user from its storage, this ignores the username
            // and returns the in-memory user, creating an empty one on the first call.
            return CompletableFuture.completedFuture(holder(id).user);
        }

        public User getUser(UUID id) {
            Holder holder = users.get(id);
            return holder == null ? null : holder.user;
        }

        public CompletableFuture<Void> saveUser(User user) {
            // Nothing is written anywhere: LuckPerms saves the user's nodes to its storage, while
            // here they live only in this process's memory.
            return CompletableFuture.completedFuture(null);
        }

        public PermissionNode.Builder forPermission() {
            return Facade.of(PermissionNode.Builder.class, new Builder());
        }

        public InheritanceNode.Builder forInheritance() {
            return Facade.of(InheritanceNode.Builder.class, new Builder());
        }
    }

    /** One user: the User itself, its data() NodeMap and its cached permission and meta data. */
    public static final class Holder {
        private final UUID id;
        private final List<Node> nodes = new CopyOnWriteArrayList<>();
        final User user = Facade.of(User.class, this);
        private final NodeMap data = Facade.of(NodeMap.class, this);
        private final CachedDataManager cached = Facade.of(CachedDataManager.class, this);

        Holder(UUID id) {
            this.id = id;
        }

        public UUID getUniqueId() {
            return id;
        }

        public NodeMap data() {
            return data;
        }

        public Collection<Node> getNodes() {
            return new ArrayList<>(nodes);
        }

        public Collection<Node> toCollection() {
            return getNodes();
        }

        public synchronized DataMutateResult add(Node node) {
            for (Node held : nodes) {
                if (held.getKey().equalsIgnoreCase(node.getKey())) {
                    if (held.getValue() == node.getValue()) {
                        return DataMutateResult.FAIL_ALREADY_HAS;
                    }
                    nodes.remove(held);
                }
            }
            nodes.add(node);
            return DataMutateResult.SUCCESS;
        }

        public synchronized DataMutateResult remove(Node node) {
            return nodes.removeIf(held -> held.getKey().equalsIgnoreCase(node.getKey()))
                    ? DataMutateResult.SUCCESS : DataMutateResult.FAIL_LACKS;
        }

        public CachedDataManager getCachedData() {
            return cached;
        }

        public CachedPermissionData getPermissionData() {
            return Facade.of(CachedPermissionData.class, this);
        }

        public CachedMetaData getMetaData() {
            return Facade.of(CachedMetaData.class, this);
        }

        /** Exact node first, then the "*" wildcard. */
        public Tristate checkPermission(String permission) {
            // Unlike LuckPerms, groups held through "group." nodes grant nothing here, contexts
            // are ignored, and partial wildcards such as "a.*" are not resolved; only the exact
            // key, then "*", counts.
            for (String key : new String[]{permission, "*"}) {
                for (Node node : nodes) {
                    if (node.getKey().equalsIgnoreCase(key)) {
                        return Tristate.of(node.getValue());
                    }
                }
            }
            return Tristate.UNDEFINED;
        }

        /** The text of the heaviest "prefix.&lt;weight&gt;.&lt;text&gt;" node, or null. */
        public String getPrefix() {
            // Only the user's own prefix nodes count here; LuckPerms also takes prefixes inherited
            // from the user's groups.
            String prefix = null;
            int best = Integer.MIN_VALUE;
            for (Node node : nodes) {
                String[] parts = node.getKey().split("\\.", 3);
                if (parts[0].equals("prefix") && parts.length == 3 && node.getValue()
                        && Integer.parseInt(parts[1]) > best) {
                    best = Integer.parseInt(parts[1]);
                    prefix = parts[2];
                }
            }
            return prefix;
        }

        @Override
        public String toString() {
            return "User " + id;
        }
    }

    /** PermissionNode.Builder and InheritanceNode.Builder. */
    public static final class Builder {
        private String key;
        private boolean value = true;

        public Builder permission(String permission) {
            key = permission;
            return this;
        }

        public Builder group(String group) {
            key = "group." + group.toLowerCase();
            return this;
        }

        public Builder value(boolean value) {
            this.value = value;
            return this;
        }

        public Node build() {
            return node(key, value);
        }
    }

    /** PermissionNode, InheritanceNode or a prefix Node, by its key. */
    public static final class NodeImpl {
        private final String key;
        private final boolean value;

        NodeImpl(String key, boolean value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public boolean getValue() {
            return value;
        }

        public String getPermission() {
            return key;
        }

        public String getGroupName() {
            return key.substring("group.".length());
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
