/*
 * Callable that builds a PageImpl from the stored boundary interface when invoked. pageType is
 * stored, but every switch branch, default included, constructs the same PageImpl from boundary,
 * so the result does not vary with pageType.
 */
package androidx.webkit.internal;

import java.util.concurrent.Callable;

import org.chromium.support_lib_boundary.WebViewPageBoundaryInterface;

public final class PageImplFactory implements Callable {
	@Override
	public final Object call() {
		switch (pageType){
			case 1: return new PageImpl(this.boundary);
			case 2: return new PageImpl(this.boundary);
			case 0: return new PageImpl(this.boundary);
			default: return new PageImpl(this.boundary);
		}
	}

	public final WebViewPageBoundaryInterface boundary;

	public final int pageType;

	public PageImplFactory(WebViewPageBoundaryInterface boundary , int pageType) {
		this.pageType = pageType;
		this.boundary = boundary;
	}
}
