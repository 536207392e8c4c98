// Stand-in for the consent SDK's request parameters (obfuscated d) and their builder a_2.
package c.a.b.b;

public final class d {
    public static final class a_2 {
        public a_2 b(boolean underAge) {
            return this;
        }

        public d a() {
            return new d();
        }
    }
}
