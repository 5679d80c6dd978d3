// Sorts a table of class "sortable" by the column whose header is clicked; a second click
// reverses the order. The header shows up.gif or down.gif for the direction.
function sortTable(table, column) {
  var rows = Array.prototype.slice.call(table.rows, 1);
  var descending = table.sortColumn === column && !table.sortDescending;
  var key = function (row) {
    var text = row.cells[column].textContent.trim();
    var number = parseFloat(text.replace(/,/g, ''));
    return isNaN(number) ? text.toLowerCase() : number;
  };
  rows.sort(function (a, b) {
    var x = key(a), y = key(b);
    var order = x < y ? -1 : x > y ? 1 : 0;
    return descending ? -order : order;
  });
  rows.forEach(function (row) { row.parentNode.appendChild(row); });
  table.sortColumn = column;
  table.sortDescending = descending;
  var headers = table.rows[0].cells;
  for (var i = 0; i < headers.length; i++) {
    headers[i].querySelector('img').src = i !== column ? 'blank.gif' : descending ? 'down.gif' : 'up.gif';
  }
}

window.addEventListener('load', function () {
  var tables = document.querySelectorAll('table.sortable');
  Array.prototype.forEach.call(tables, function (table) {
    var headers = table.rows[0].cells;
    Array.prototype.forEach.call(headers, function (header, column) {
      var arrow = document.createElement('img');
      arrow.src = 'blank.gif';
      arrow.width = 9;
      arrow.height = 9;
      header.appendChild(arrow);
      header.onclick = function () { sortTable(table, column); };
    });
  });
});
