/*
 * Value object naming an encoding: construction rejects a null name, and equality, hash code and
 * string form all come from that name alone.
 */
package events.core;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        return name.equals(((Encoding) o).name);
    }

    @Override
    public int hashCode() {
        // Equal names give equal hashes, which keeps the equals and hashCode contract.
        return name.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return "Encoding{name=\"" + name + "\"}";
    }
}
