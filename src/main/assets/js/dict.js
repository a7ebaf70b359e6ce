// Functions the app calls in its pages with loadUrl("javascript:...").

// Scrolls so that the element is at the top of the view, moved by offset pixels.
function scrollToElement(id, offset) {
	var e = document.getElementById(id);
	if (e)
		window.scrollTo(0, e.getBoundingClientRect().top + window.pageYOffset + offset);
}

// Hides every read-aloud marker (elements whose id starts with "indicator-").
function hideindicator() {
	var list = document.querySelectorAll('[id^="indicator-"]');
	for (var i = 0; i < list.length; i++)
		list[i].style.visibility = 'hidden';
}

// Shows the marker of the section being read.
function showindicator(id) {
	var e = document.getElementById(id);
	if (e)
		e.style.visibility = 'visible';
}

// Scrolls to the table being read (by its id, else by its anchor name), padding pixels above it.
function scrollToTable(tableId, anchorName, padding) {
	var e = document.getElementById(tableId);
	if (!e)
		e = document.getElementsByName(anchorName)[0];
	if (e)
		window.scrollTo(0, e.getBoundingClientRect().top + window.pageYOffset - padding);
}

// Called by the bookmark star's onclick; the app swaps the s1/s2 class and reloads the page itself
// when it handles the bookmark: link.
function switchicon(obj) {
}
