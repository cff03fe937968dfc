/*
 * Empty abstract base that declares Serializer but supplies none of its methods.
 */
package serialization;

public abstract class AbstractSerializer
   implements Serializer
{
}
