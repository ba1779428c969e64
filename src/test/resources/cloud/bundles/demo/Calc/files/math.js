function add(a, b) { return a + b; }
function area(rect) { return {w: rect.w, h: rect.h, area: rect.w * rect.h}; }
function fail() { throw new Error('boom'); }
