// Stand-in for Mine Mine no Mi's Crew: a named crew with its members, one of them the captain.
package xyz.pixelatedw.mineminenomi.api.crew;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Crew {
    private final String name;
    private final List<Member> members = new ArrayList<>();

    public Crew(String name) { this.name = name; }

    public String getName() { return name; }

    public List<Member> getMembers() { return members; }

    public Member getCaptain() {
        for (Member m : members) if (m.captain) return m;
        return null;
    }

    public boolean hasMember(UUID id) {
        for (Member m : members) if (m.uuid.equals(id)) return true;
        return false;
    }

    /** Host side: adds a member (the first one added is the captain). */
    public Member addMember(UUID id, String username) {
        Member m = new Member(id, username, members.isEmpty());
        members.add(m);
        return m;
    }

    public void removeMember(UUID id) { members.removeIf(m -> m.uuid.equals(id)); }

    public static class Member {
        private final UUID uuid;
        private final String username;
        private final boolean captain;

        public Member(UUID uuid, String username, boolean captain) {
            this.uuid = uuid;
            this.username = username;
            this.captain = captain;
        }

        public UUID getUUID() { return uuid; }

        public String getUsername() { return username; }

        public boolean isCaptain() { return captain; }
    }
}
