package version;

/**
 * Stores a {@code major.minor.patch} version, packed into a single int for comparison.
 */
public final class SemanticVersion implements Comparable<SemanticVersion> {
    private final int major;
    private final int minor;
    private final int patch;
    private final int packed;

    /**
     * Version 1.3.72.
     */
    public static final SemanticVersion CURRENT = new SemanticVersion(1, 3, 72);

    /**
     * Constructs a {@link SemanticVersion} with the {@code major}, {@code minor} and {@code patch}.
     * <br>
     * <h2>Valid Range</h2>
     * <ul>
     *     <li>{@code 0..255}</li>
     * </ul>
     *
     * @param major {@code int} to use as the major version.
     * @param minor {@code int} to use as the minor version.
     * @param patch {@code int} to use as the patch version.
     *
     * @throws IllegalArgumentException if any version component is out of range.
     */
    public SemanticVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // Packing validates the range, so an out-of-range component makes the constructor throw
        // before the object is usable.
        this.packed = pack(this.major, this.minor, this.patch);
    }

    private final int pack(int major, int minor, int patch) {
        if (major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch) {
            String message = "Version components are out of range: " + major + "." + minor + "." + patch;
            throw new IllegalArgumentException(message);
        }
        // Each component gets 8 bits, e.g. 1.3.72 packs to 65536 + 768 + 72 = 66376.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(SemanticVersion other) {
        // Subtraction cannot overflow because packed values lie in 0..16777215, so the sign gives
        // the order.
        return packed - other.packed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null or a non-SemanticVersion becomes null here and compares unequal.
        SemanticVersion v = (SemanticVersion) (!(obj instanceof SemanticVersion) ? null : obj);
        if (v != null) return packed == v.packed;
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only packed, which is unique per valid version.
        return packed;
    }

    public String toString() {
        return major + "." + minor + "." + patch;
    }

    public static final class Companion {
        private Companion() {
        }

    }
}
