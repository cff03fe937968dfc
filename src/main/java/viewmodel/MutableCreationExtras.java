package viewmodel;

public final class MutableCreationExtras extends CreationExtras {
    /**
     * The int argument is ignored; extras start from the entries of CreationExtrasEmpty.INSTANCE.
     */
    public MutableCreationExtras(int i) {
        this(CreationExtrasEmpty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        this.map.putAll(initialExtras.map);
    }
}
