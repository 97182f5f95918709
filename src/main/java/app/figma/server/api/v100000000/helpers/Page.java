/*
 * One read-only page of results: its start offset, size, optional total, last-page flag and the
 * values as an immutable list.
 */
package app.figma.server.api.v100000000.helpers;

import com.google.common.collect.ImmutableList;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class Page<T> {
    private int start;
    private Long total;
    private int size;
    private boolean isLast;
    private ImmutableList<T> values;
}
