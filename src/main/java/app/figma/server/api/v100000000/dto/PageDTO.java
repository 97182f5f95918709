/*
 * Wraps one page of results with its start offset, page size, total count and a last-page flag.
 * The static factories build it from a helper Page, from a plain list, or from a Page whose items
 * are converted by a mapping function.
 */
package app.figma.server.api.v100000000.dto;

import app.figma.server.api.v100000000.helpers.Page;

import com.google.common.collect.ImmutableList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.codehaus.jackson.annotate.JsonAutoDetect;

/**
 * Page DTO.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@SuppressFBWarnings("EI_EXPOSE_REP")
public class PageDTO<T> {

  private final int start;
  private final int size;
  private final Long total;
  private final List<T> values;
  private final boolean last;

  @lombok.Builder
  public PageDTO(final int start, final int size, final Long total, final List<T> values, final boolean last) {
    this.last = last;
    this.size = size;
    this.start = start;
    this.total = total;
    // Guava's copyOf makes an immutable copy, so later changes to the caller's list don't show
    // here; a null list or null element makes it throw NullPointerException.
    this.values = ImmutableList.copyOf(values);
  }

  public static <T> PageDTO<T> from(@Nonnull Page<T> page) {
    return new PageDTO<>(page.getStart(), page.getSize(), page.getTotal(), page.getValues(), page.isLast());
  }

  public static <T> PageDTO<T> from(@Nonnull List<T> values) {
    // A whole list is treated as one final page: for three items, start is 0, size is 3, total is
    // 3 and last is true.
    return new PageDTO<>(0, values.size(), (long) values.size(), values, true);
  }

  public static <T, X> PageDTO<X> from(@Nonnull Page<T> page, Function<T, X> transform) {
    // Only the items are mapped; start, size, total and last come unchanged from the source page.
    List<X> items = page.getValues().stream().map(transform).collect(Collectors.toList());
    return new PageDTO<>(page.getStart(), page.getSize(), page.getTotal(), items, page.isLast());
  }

  public int getStart() {
    return start;
  }

  public int getSize() {
    return size;
  }

  public Long getTotal() {
    return total;
  }

  public List<T> getValues() {
    return values;
  }

  public boolean isLast() {
    return last;
  }
}
