/* The reader script, an asset of the app: BookViewActivity injects it into each chapter page. It lays the
 * chapter out in screen-sized columns (one page each), moves pages on tap and swipe, and reports to the app's
 * "bookBean" interface (getConfig, getChaps, resetFinish, setCurrentPageCount, loadNextHtml, loadPreHtml,
 * showToolBar). The app calls setBackColorFontColor, changefontsize, toPage and reset.
 * Block comments only: the app may join the lines of a script it reads. */
(function() {
	if (window.bookJsReady) {
		return;
	}
	window.bookJsReady = true;
	var bean = window.bookBean, M = 12, W = 0, H = 0, n = 1, cur = 1, box, css, sx = 0, sy = 0;
	var cfg = {backColor: '#FFFFFF', fontColor: '#000000', fontSize: 1, pagecount: 0, currentPage: 0};
	try {
		var c = JSON.parse(bean.getConfig());
		for (var k in c) {
			cfg[k] = c[k];
		}
	} catch (e) {
	}

	function colours() {
		css.textContent = 'html,body{margin:0;padding:0;overflow:hidden;background:' + cfg.backColor + ' !important}'
			+ '#bookjs-box,#bookjs-box *{color:' + cfg.fontColor + ' !important;background-color:transparent !important}'
			+ '#bookjs-box img{max-width:100%;max-height:' + (H - 2 * M) + 'px}';
	}

	/* Lays the chapter out again and returns the page count. */
	function layout() {
		W = window.innerWidth || document.documentElement.clientWidth;
		H = window.innerHeight || document.documentElement.clientHeight;
		colours();
		var s = box.style;
		s.margin = '0 ' + M + 'px';
		s.padding = M + 'px 0';
		s.boxSizing = 'border-box';
		s.height = H + 'px';
		s.width = (W - 2 * M) + 'px';
		s.fontSize = cfg.fontSize + 'em';
		s.webkitColumnWidth = s.columnWidth = (W - 2 * M) + 'px';
		s.webkitColumnGap = s.columnGap = (2 * M) + 'px';
		s.webkitColumnFill = s.columnFill = 'auto';
		s.webkitTransform = s.transform = 'none';
		n = Math.max(1, Math.round((box.scrollWidth + 2 * M) / W));
		return n;
	}

	/* Page (from 1) on which the element with the given id or name starts, read while the layout is unshifted. */
	function pageOf(anchor) {
		var el = document.getElementById(anchor) || document.getElementsByName(anchor)[0];
		if (!el) {
			return 1;
		}
		return Math.min(n, Math.max(1, Math.floor(el.getBoundingClientRect().left / W) + 1));
	}

	function show(p) {
		cur = Math.min(n, Math.max(1, p));
		box.style.webkitTransform = box.style.transform = 'translateX(' + (-(cur - 1) * W) + 'px)';
		bean.setCurrentPageCount(cur);
	}

	/* Pages the chapter, tells the app the count and the anchors' pages, and shows the page at the given share. */
	function paginate(share) {
		layout();
		var chaps = String(bean.getChaps() || ''), pages = [];
		if (chaps) {
			var list = chaps.split(',');
			for (var i = 0; i < list.length; i++) {
				pages.push(pageOf(list[i]));
			}
		}
		bean.resetFinish(n, pages.join(','));
		show(Math.ceil(share * n));
	}

	function next() {
		if (cur < n) {
			show(cur + 1);
		} else {
			bean.loadNextHtml();
		}
	}

	function prev() {
		if (cur > 1) {
			show(cur - 1);
		} else {
			bean.loadPreHtml();
		}
	}

	/* Keeps the place in the chapter while the layout changes. */
	function relayout() {
		paginate(cur / n);
	}

	window.toPage = function(p) {
		show(p);
	};
	window.setBackColorFontColor = function(back, font) {
		cfg.backColor = back;
		cfg.fontColor = font;
		colours();
	};
	window.changefontsize = function(size) {
		cfg.fontSize = size;
		relayout();
	};
	window.reset = function(back, font, size) {
		cfg.backColor = back;
		cfg.fontColor = font;
		cfg.fontSize = size;
		relayout();
	};

	function start() {
		box = document.createElement('div');
		box.id = 'bookjs-box';
		while (document.body.firstChild) {
			box.appendChild(document.body.firstChild);
		}
		document.body.appendChild(box);
		css = document.createElement('style');
		document.getElementsByTagName('head')[0].appendChild(css);
		/* The app keeps the place as currentPage of pagecount: the same chapter again, the previous chapter's last
		   page (loadPreHtml) or a share of the chapter's size (the seek bar); 0 of 0 is the first page. */
		paginate(cfg.pagecount > 0 ? cfg.currentPage / cfg.pagecount : 0);
		document.addEventListener('touchstart', function(e) {
			sx = e.touches[0].clientX;
			sy = e.touches[0].clientY;
		}, false);
		document.addEventListener('touchmove', function(e) {
			e.preventDefault();
		}, {passive: false});
		document.addEventListener('touchend', function(e) {
			var dx = e.changedTouches[0].clientX - sx, dy = e.changedTouches[0].clientY - sy;
			if (Math.abs(dx) > 30 && Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0) {
					next();
				} else {
					prev();
				}
			}
		}, false);
		document.addEventListener('click', function(e) {
			if (e.clientX < W / 3) {
				prev();
			} else if (e.clientX > W * 2 / 3) {
				next();
			} else {
				bean.showToolBar();
			}
			e.preventDefault();
		}, false);
		window.addEventListener('resize', relayout, false);
	}

	if (document.body) {
		start();
	} else {
		window.addEventListener('load', start, false);
	}
})();
