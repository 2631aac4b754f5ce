// Shared by every page: the two functions that the app calls in the page.
function data_callback(data) {
    document.getElementById('data').textContent = data;
}

// n = 1: the meaning of text; n = 3: add text to the word book
function menu_callback(n, text) {
    location.href = 'silkdata://data.ssp?' + (n == 1 ? 'word=' : 'addword=') + encodeURIComponent(text);
}
